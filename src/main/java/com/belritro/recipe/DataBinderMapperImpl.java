/*
 * Serves as the data binding library's mapper from layouts and tags to generated binding classes.
 * The framework asks collectDependencies for further mappers, getLayoutId for a layout id by tag,
 * and getDataBinder for a binding. Its tables hold only one name, for id 0. Tag lookups therefore
 * yield 0, and both getDataBinder overloads return null for every layout.
 */
package com.belritro.recipe;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Empty, so get returns its default of 0 for any layout id, and the checks below treat no
     * layout as needing a tag.
     */
    private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        // Adds the base adapters mapper so the library consults it as well.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (tagRequiredIds.get(layoutId) <= 0) {
            return null;
        }
        if (view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    private static class BrIdLookup {
        static final SparseArray<String> nameById = new SparseArray<>(1);

        static {
            nameById.put(0, "_all");
        }
    }

    @Override
    public int getLayoutId(String tag) {
        Integer layoutId;
        // A null tag and an unknown tag both give 0. The assignment inside the condition keeps the
        // found value for unboxing below.
        if (tag == null || (layoutId = LayoutIdLookup.idByName.get(tag)) == null) {
            return 0;
        }
        return layoutId.intValue();
    }

    private static class LayoutIdLookup {
        static final HashMap<String, Integer> idByName = new HashMap<>(0);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Null or empty arrays are rejected before views[0] is read.
        if (views == null || views.length == 0 || tagRequiredIds.get(layoutId) <= 0) {
            return null;
        }
        if (views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Gives null for any id other than 0.
        return BrIdLookup.nameById.get(localId);
    }
}
