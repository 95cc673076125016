// Stand-in for the NewbieGuide library's controller, under the name the code calls it by
// (`core.b_2`; not served by any registry): the controller a shown guide hands back.
package com.app.hubert.guide.core;

public class b_2 extends Controller {
    b_2(Builder builder) {
        super(builder);
    }
}
