/*
 * Adds instance-state save and restore callbacks to the lifecycle listener contract.
 */
package com.taltavik.riextensions;

import android.os.Bundle;

public interface ExtendedLifeCycleEventListener extends LifeCycleEventListener {

    void onRestoreInstanceState(Bundle bundle_);

    void onSaveInstanceState(Bundle bundle_);
}
