/*
 * Callback receiving a permission request's code, requested permissions and grant results.
 */
package com.taltavik.riextensions;

public interface PermissionResultListener {
     void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) ;
}
