/*
 * Copies the "from", "userId" and "next" intent extras into the matching fields of the
 * AudioRoomActivity passed to inject, after looking up a serialization service.
 */
package qsbk.app.live.ui.audio;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AudioRoomActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AudioRoomActivity substitute = (AudioRoomActivity)target;
    // getIntExtra falls back to the field's current value, so a missing "from" extra keeps the
    // activity's existing default.
    substitute.from = substitute.getIntent().getIntExtra("from", substitute.from);
    substitute.mLiveUserId = substitute.getIntent().getStringExtra("userId");
    substitute.next = substitute.getIntent().getStringExtra("next");
  }
}
