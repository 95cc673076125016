/*
 * Fills NobleActivity's level field from the "level" intent extra when the router injects into the
 * activity, and keeps the field's current value if the extra is absent.
 */
package qsbk.app.live.ui.noble;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class NobleActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    NobleActivity substitute = (NobleActivity)target;
    substitute.mNobleLevel = substitute.getIntent().getLongExtra("level", substitute.mNobleLevel);
  }
}
