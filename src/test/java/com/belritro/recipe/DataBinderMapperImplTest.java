/*
 * Checks a DataBinderMapperImpl that binds no layout of its own: view and view-array lookups give
 * null, the layout tag lookup gives 0, only BR id 0 has a name, and the only dependency it
 * collects is the base adapters library's mapper.
 */
package com.belritro.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.databinding.DataBinderMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {

    @Test
    public void answersItsEmptyLookupsAndListsBaseAdaptersMapper() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View untagged = new View(RuntimeEnvironment.getApplication());
        // A real layout id with one untagged view, or with an array of it, still gives null, so no
        // binding class exists for home_layout here.
        assertNull(mapper.getDataBinder(null, untagged, R.layout.home_layout));
        assertNull(mapper.getDataBinder(null, new View[]{untagged}, R.layout.home_layout));
        assertEquals(0, mapper.getLayoutId("layout/home_layout_0"));
        assertEquals(0, mapper.getLayoutId(null));
        // Id 0 maps to "_all"; any other id, such as 1, has no name.
        assertEquals("_all", mapper.convertBrIdToString(0));
        assertNull(mapper.convertBrIdToString(1));
        List<DataBinderMapper> dependencies = mapper.collectDependencies();
        assertEquals(1, dependencies.size());
        assertEquals(androidx.databinding.library.baseAdapters.DataBinderMapperImpl.class, dependencies.get(0).getClass());
    }
}
