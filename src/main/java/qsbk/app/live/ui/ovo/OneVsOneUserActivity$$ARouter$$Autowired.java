/*
 * Fills the activity's injected field: inject looks up ARouter's SerializationService, casts the
 * target to OneVsOneUserActivity and copies the intent's "id" string extra into mRoomId.
 */
package qsbk.app.live.ui.ovo;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class OneVsOneUserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(SerializationService.class);
    OneVsOneUserActivity agentTarget = (OneVsOneUserActivity) target;
    agentTarget.mRoomId = agentTarget.getIntent().getStringExtra("id");
  }
}
