/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.aldeza.camera.fragments;

public class EasyVideoFragment {
}
