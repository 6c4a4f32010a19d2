/*
 * Works out which view model class a screen named as a type argument, and gets it from the given
 * provider. It walks up the class hierarchy from the concrete screen class toward the base screen
 * class.
 */
package com.hjq.demo.app.vm.ui;

import androidx.lifecycle.ViewModelProvider;

import com.hjq.demo.app.vm.vm.BaseVM;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Finds the view model class a screen names as type argument and makes it.
 */
final class VmTypes {

    private VmTypes() {}

    @SuppressWarnings("unchecked")
    static <VM extends BaseVM> VM create(ViewModelProvider provider, Class<?> clazz, Class<?> base) {
        // Stops at base or at the top of the hierarchy; each step looks at the generic superclass
        // of c, so the class directly under base has base's type arguments checked.
        for (Class<?> c = clazz; c != null && c != base; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    // Only concrete classes count: a type variable such as T is not a Class and is
                    // skipped. For LoginActivity extends AppVmActivity<LoginVM>, the first step
                    // finds LoginVM and returns it.
                    if (arg instanceof Class && BaseVM.class.isAssignableFrom((Class<?>) arg)) {
                        return (VM) provider.get((Class<? extends BaseVM>) arg);
                    }
                }
            }
        }
        // Fallback when no BaseVM subclass appears as a type argument: a plain BaseVM.
        return (VM) provider.get(BaseVM.class);
    }
}
