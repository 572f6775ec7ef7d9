package com.garronia.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModuleLocatorTest {

    @Test
    public void findsAClassInAListedModuleOnly() {
        // A class found in a module package comes back with its full package name.
        assertEquals("com.garronia.module.video.Video01Activity", ModuleLocator.findModuleClass("Video01" + "Activity"));
        // no such class; a class that exists outside the module packages
        assertEquals("", ModuleLocator.findModuleClass("Video09Activity"));
        // Not found gives an empty string, not null.
        assertEquals("", ModuleLocator.findModuleClass("ModuleLocator"));
    }
}
