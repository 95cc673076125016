package qsbk.app.feed.ui;

import com.alibaba.android.arouter.b.a_2;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * Router injector: fills mFeedId from the "feedId" long extra, keeping the current value when the
 * extra is absent.
 */
public class FeedDetailActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;
    @Override
    public void inject(Object target) {
        serializationService = a_2.getInstance().navigation(SerializationService.class);
        FeedDetailActivity substitute = ((FeedDetailActivity)target);
        substitute.mFeedId = substitute.getIntent().getLongExtra("feedId", substitute.mFeedId);
    }
}
