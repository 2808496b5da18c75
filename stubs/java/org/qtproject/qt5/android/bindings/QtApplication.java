/*
 * Stand-in for Qt for Android's Java binding QtApplication, which is not here: the
 * application class that the Qt loader starts. The app only extends it and calls onCreate.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Application;

/**
 * Empty here, unlike Qt's QtApplication, which forwards calls to the loaded delegate.
 */
public class QtApplication extends Application {
}
