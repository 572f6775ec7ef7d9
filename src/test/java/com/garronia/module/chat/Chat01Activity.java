package com.garronia.module.chat;

/** Test fixture: a screen class in one of ModuleLocator's module packages. */
public class Chat01Activity {
}
