package in.dormero.android.models;

/**
 * Otto event: Talky recording started other than by a long press on the record button.
 */
public class EmulateTalkyRecordingStart {
}
