/*
 * Stand-in (stubs/): EasyPermissions' @AfterPermissionGranted (pub.devrel.easypermissions): the
 * no-argument method is run once every permission asked with that request code is granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
	int value();
}
