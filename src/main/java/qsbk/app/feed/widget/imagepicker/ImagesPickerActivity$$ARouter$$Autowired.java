/*
 * Copies the "count" intent extra into ImagesPickerActivity's static maxCount, keeping the current
 * value when the extra is absent; before that it looks up the router's SerializationService and
 * keeps it in a field.
 */
package qsbk.app.feed.widget.imagepicker;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ImagesPickerActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ImagesPickerActivity substitute = (ImagesPickerActivity)target;
    substitute.maxCount = substitute.getIntent().getIntExtra("count", substitute.maxCount);
  }
}
