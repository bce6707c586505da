/*
 * Exposes the fields of MapUiSettingsRecord through integer property ids, so generic record code
 * can read and write them without knowing the record type. A static block builds one
 * RecordDescriptor that names ten properties, each with an id from 0 to 9, and points every
 * property back at a single shared accessor instance. getProperty and setProperty then dispatch on
 * that id, so the id given to each descriptor must match the case number handling that same
 * property in both switches.
 */
package unnamed;

import expo.modules.kotlin.records.Field;
import expo.modules.maps.MapUiSettingsRecord;
import java.util.Objects;

public final class MapUiSettingsRecordAccessor implements PropertyAccessor {

  /**
   * Built once when the class is initialised and never reassigned; it pairs the record class with
   * its property list and field metadata.
   */
  public static final RecordDescriptor MAP_UI_SETTINGS_DESCRIPTOR;

  static {

    // All ten descriptors share this single instance, so any property lookup ends in the same
    // getProperty and setProperty methods.
    MapUiSettingsRecordAccessor providerInstance = new MapUiSettingsRecordAccessor();

    // The integer argument is the property id later passed to getProperty and setProperty; for
    // example "tiltGesturesEnabled" is registered with 7, so a read for it arrives as case 0x7 and
    // calls getTiltGesturesEnabled.
    PropertyDescriptor[] properties = new PropertyDescriptor[] {
        new PropertyDescriptor("compassEnabled", new ClassReference[] {new ClassReference(Field.class)}, PropertyCategories.UI_SETTINGS, 0,
            providerInstance),
        new PropertyDescriptor("indoorLevelPickerEnabled", new ClassReference[] {new ClassReference(Field.class)}, PropertyCategories.UI_SETTINGS, 1,
            providerInstance),
        new PropertyDescriptor("mapToolbarEnabled", new ClassReference[] {new ClassReference(Field.class)}, PropertyCategories.UI_SETTINGS, 2,
            providerInstance),
        new PropertyDescriptor("myLocationButtonEnabled", new ClassReference[] {new ClassReference(Field.class)}, PropertyCategories.UI_SETTINGS, 3,
            providerInstance),
        new PropertyDescriptor("rotationGesturesEnabled", new ClassReference[] {new ClassReference(Field.class)}, PropertyCategories.UI_SETTINGS, 4,
            providerInstance),
        new PropertyDescriptor("scrollGesturesEnabled", new ClassReference[] {new ClassReference(Field.class)}, PropertyCategories.UI_SETTINGS, 5,
            providerInstance),
        new PropertyDescriptor("scrollGesturesEnabledDuringRotateOrZoom", new ClassReference[] {new ClassReference(Field.class)}, PropertyCategories.UI_SETTINGS, 6,
            providerInstance),
        new PropertyDescriptor("tiltGesturesEnabled", new ClassReference[] {new ClassReference(Field.class)}, PropertyCategories.UI_SETTINGS, 7,
            providerInstance),
        new PropertyDescriptor("zoomControlsEnabled", new ClassReference[] {new ClassReference(Field.class)}, PropertyCategories.UI_SETTINGS, 8,
            providerInstance),
        new PropertyDescriptor("zoomGesturesEnabled", new ClassReference[] {new ClassReference(Field.class)}, PropertyCategories.UI_SETTINGS, 9,
            providerInstance),
    };

    // Passed to the descriptor alongside the property array; every entry is built with the same
    // argument.
    FieldMetadata[] fieldMetadata = new FieldMetadata[] {
      new FieldMetadata(27),
      new FieldMetadata(27),
      new FieldMetadata(27),
      new FieldMetadata(27),
      new FieldMetadata(27),
      new FieldMetadata(27),
      new FieldMetadata(27),
      new FieldMetadata(27),
      new FieldMetadata(27),
      new FieldMetadata(27),
      new FieldMetadata(27),
      new FieldMetadata(27),
      new FieldMetadata(27),
      new FieldMetadata(27),
      new FieldMetadata(27)
    };

    // Assigned last, after both arrays exist, so the final static field is complete before any
    // code can read it.
    MAP_UI_SETTINGS_DESCRIPTOR = new RecordDescriptor(MapUiSettingsRecord.class, new ClassReference[] {new ClassReference(RecordMarker.class)}, properties, fieldMetadata);

  }

  /**
   * Reads a property by its descriptor id, casting the untyped instance to MapUiSettingsRecord,
   * which throws ClassCastException for any other object.
   */
  @Override
  public Object getProperty(int propertyId, Object instance) {
    // Each case calls the record's getter for the property registered under that id in the static
    // block.
    switch (propertyId) {
      case 0x0:
        return ((MapUiSettingsRecord) instance).getCompassEnabled();
      case 0x1:
        return ((MapUiSettingsRecord) instance).getIndoorLevelPickerEnabled();
      case 0x2:
        return ((MapUiSettingsRecord) instance).getMapToolbarEnabled();
      case 0x3:
        return ((MapUiSettingsRecord) instance).getMyLocationButtonEnabled();
      case 0x4:
        return ((MapUiSettingsRecord) instance).getRotationGesturesEnabled();
      case 0x5:
        return ((MapUiSettingsRecord) instance).getScrollGesturesEnabled();
      case 0x6:
        return ((MapUiSettingsRecord) instance).getScrollGesturesEnabledDuringRotateOrZoom();
      case 0x7:
        return ((MapUiSettingsRecord) instance).getTiltGesturesEnabled();
      case 0x8:
        return ((MapUiSettingsRecord) instance).getZoomControlsEnabled();
      case 0x9:
        return ((MapUiSettingsRecord) instance).getZoomGesturesEnabled();
      // An unregistered id goes to ErrorUtils.fail with the id as text; if that call returns, the
      // caller receives null.
      default:
        ErrorUtils.fail(String.valueOf(propertyId));
        return null;
    }
  }

  /**
   * Writes a property by id straight into the record's field rather than through a setter.
   */
  @Override
  public void setProperty(int propertyId, Object instance, Object value) {
    // Case numbers here mirror both the getter switch and the descriptor ids; changing one without
    // the others would send a value to the wrong field.
    switch (propertyId) {
      // requireNonNull throws NullPointerException for a null value before the cast, so no field
      // is ever set to null here, and a non-Boolean value throws ClassCastException.
      case 0x0:
        ((MapUiSettingsRecord) instance).compassEnabled = (java.lang.Boolean) Objects.requireNonNull(value);
        break;
      case 0x1:
        ((MapUiSettingsRecord) instance).indoorLevelPickerEnabled = (java.lang.Boolean) Objects.requireNonNull(value);
        break;
      case 0x2:
        ((MapUiSettingsRecord) instance).mapToolbarEnabled = (java.lang.Boolean) Objects.requireNonNull(value);
        break;
      case 0x3:
        ((MapUiSettingsRecord) instance).myLocationButtonEnabled = (java.lang.Boolean) Objects.requireNonNull(value);
        break;
      case 0x4:
        ((MapUiSettingsRecord) instance).rotationGesturesEnabled = (java.lang.Boolean) Objects.requireNonNull(value);
        break;
      case 0x5:
        ((MapUiSettingsRecord) instance).scrollGesturesEnabled = (java.lang.Boolean) Objects.requireNonNull(value);
        break;
      case 0x6:
        ((MapUiSettingsRecord) instance).scrollGesturesEnabledDuringRotateOrZoom = (java.lang.Boolean) Objects.requireNonNull(value);
        break;
      case 0x7:
        ((MapUiSettingsRecord) instance).tiltGesturesEnabled = (java.lang.Boolean) Objects.requireNonNull(value);
        break;
      case 0x8:
        ((MapUiSettingsRecord) instance).zoomControlsEnabled = (java.lang.Boolean) Objects.requireNonNull(value);
        break;
      case 0x9:
        ((MapUiSettingsRecord) instance).zoomGesturesEnabled = (java.lang.Boolean) Objects.requireNonNull(value);
        break;
      // Unknown ids are reported through ErrorUtils.fail and no field is changed.
      default:
        ErrorUtils.fail(String.valueOf(propertyId));
        break;
    }
  }
}
