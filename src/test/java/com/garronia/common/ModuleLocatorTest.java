package com.garronia.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModuleLocatorTest {

    @Test
    public void findsAClassInAListedModuleOnly() {
        assertEquals("com.garronia.module.chat.Chat01Activity", ModuleLocator.findModuleClass("Chat01" + "Activity"));
        // no such class; a class that exists outside the module packages
        assertEquals("", ModuleLocator.findModuleClass("Chat02Activity"));
        assertEquals("", ModuleLocator.findModuleClass("ModuleLocator"));
    }
}
