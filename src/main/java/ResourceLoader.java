/**
 * The name under which some files reach UiUtils' static text and stream helpers. It is not
 * com.spl.ResourceLoader, which UiUtils itself imports.
 */
class ResourceLoader extends UiUtils {
}
