/*
 * Copies the "userId" string extra from a GuardActivity's launching intent into that activity's
 * userId field. Before that, it fetches the router's serialization service and stores it in a
 * field.
 */
package qsbk.app.live.ui.guard;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GuardActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GuardActivity substitute = (GuardActivity)target;
    substitute.userId = substitute.getIntent().getStringExtra("userId");
  }
}
