/*
 * Copies the "userId" and "from" string extras of the launching intent into UserListActivity's
 * userId and mFrom fields when the routing library injects it. getStringExtra leaves a field null
 * if its extra is absent.
 */
package qsbk.app.remix.ui.user;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class UserListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    UserListActivity substitute = (UserListActivity)target;
    substitute.userId = substitute.getIntent().getStringExtra("userId");
    substitute.mFrom = substitute.getIntent().getStringExtra("from");
  }
}
