/*
 * Holds custom permission name strings; BT_SERVICE is the permission BTService requires of any
 * sender to its command receiver.
 */
package seltaza.com.a7912e_drawerlayout;

public final class Manifest { 
    public static final class permission {
        public static final String MOUNT_UNMOUNT_FILESYSTEMS="android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
        public static final String BT_SERVICE="seltaza.com.a7912e_drawerlayout.permission.BT_SERVICE";
    }
}
