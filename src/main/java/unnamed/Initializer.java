/*
 * Contract for components that set themselves up from an Android Context.
 */
package unnamed;

import android.content.Context;

/**
 * 初始化接口
 */
public interface Initializer {
    void initialize(Context context);
}
