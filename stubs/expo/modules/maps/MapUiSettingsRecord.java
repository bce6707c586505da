// Stand-in for Expo maps' MapUiSettingsRecord: the map's ten UI settings.
package expo.modules.maps;

import expo.modules.kotlin.records.Field;

public class MapUiSettingsRecord {
    @Field
    public Boolean compassEnabled = true;

    @Field
    public Boolean indoorLevelPickerEnabled = true;

    @Field
    public Boolean mapToolbarEnabled = true;

    @Field
    public Boolean myLocationButtonEnabled = true;

    @Field
    public Boolean rotationGesturesEnabled = true;

    @Field
    public Boolean scrollGesturesEnabled = true;

    @Field
    public Boolean scrollGesturesEnabledDuringRotateOrZoom = true;

    @Field
    public Boolean tiltGesturesEnabled = true;

    @Field
    public Boolean zoomControlsEnabled = true;

    @Field
    public Boolean zoomGesturesEnabled = true;

    public Boolean getCompassEnabled() {
        return compassEnabled;
    }

    public Boolean getIndoorLevelPickerEnabled() {
        return indoorLevelPickerEnabled;
    }

    public Boolean getMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public Boolean getMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public Boolean getRotationGesturesEnabled() {
        return rotationGesturesEnabled;
    }

    public Boolean getScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public Boolean getScrollGesturesEnabledDuringRotateOrZoom() {
        return scrollGesturesEnabledDuringRotateOrZoom;
    }

    public Boolean getTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public Boolean getZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public Boolean getZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }
}
