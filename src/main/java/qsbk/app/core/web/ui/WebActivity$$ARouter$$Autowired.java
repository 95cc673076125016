/*
 * Copies the "url" extra into WebActivity.link when ARouter injects the target, so the target must
 * be a WebActivity. A SerializationService is also fetched from ARouter on every inject call.
 */
package qsbk.app.core.web.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Autowired注入
 */
public class WebActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);

        WebActivity substitute = (WebActivity) target;
        substitute.link = substitute.getIntent().getStringExtra("url");
    }
}
