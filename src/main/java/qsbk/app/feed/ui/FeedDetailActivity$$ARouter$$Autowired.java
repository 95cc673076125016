/*
 * Generated ARouter injector for FeedDetailActivity. When injection runs, it copies the launching
 * intent's "feedId" long extra into mFeedId. If that extra is absent, the field keeps its current
 * value.
 */
package qsbk.app.feed.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FeedDetailActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;
    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        FeedDetailActivity substitute = ((FeedDetailActivity)target);
        // The current field value is the default, so injecting twice or with no extra leaves an
        // existing id untouched.
        substitute.mFeedId = substitute.getIntent().getLongExtra("feedId", substitute.mFeedId);
    }
}
