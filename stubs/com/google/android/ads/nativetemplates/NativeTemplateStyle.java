/* Stand-in for Google's native-templates NativeTemplateStyle: the look a TemplateView gives a native ad (none set here). */
package com.google.android.ads.nativetemplates;

public final class NativeTemplateStyle {
    private NativeTemplateStyle() {}

    public static final class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
