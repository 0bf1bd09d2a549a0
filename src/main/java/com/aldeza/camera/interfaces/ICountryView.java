/*
 * View callbacks that deliver country names as a Set and zones as a List, and hide progress.
 */
package com.aldeza.camera.interfaces;

import java.util.List;
import java.util.Set;

public interface ICountryView {
    void showCountryAndTimeZone(Set<String> names, List<String> zones);

    void hideProgress();
}
