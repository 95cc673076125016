/*
 * Copies the "videoId" long extra from the launching intent into FeedActivity.videoId, keeping the
 * field's current value when the extra is absent.
 */
package qsbk.app.remix.ui.feed;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FeedActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FeedActivity substitute = (FeedActivity)target;
    substitute.videoId = substitute.getIntent().getLongExtra("videoId", substitute.videoId);
  }
}
