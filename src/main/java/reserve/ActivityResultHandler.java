/*
 * Lets an object receive activity results and permission-request results forwarded to it by a
 * host.
 */
package reserve;

import android.content.Intent;

public interface ActivityResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
