/*
 * Holds the six device attributes that are uploaded to the server and kept in the local store. It
 * offers a readable toString for logging and a field-by-field equals, which decides whether the
 * stored profile is out of date.
 */
package com.htc.cs.comm.nanodm;

class DeviceProfile {
    String AndroidAPILevel;
    String AndroidVersion;
    String CustomerID;
    String ModelID;
    String ROMVersion;
    String SenseVersion;

    DeviceProfile() {
    }

    @Override // java.lang.Object
    public String toString() {
        return new StringBuilder(getClass().getSimpleName()).append(" {AndroidAPILevel=\"").append(this.AndroidAPILevel).append("\", AndroidVersion=\"").append(this.AndroidVersion).append("\", CustomerID=\"").append(this.CustomerID).append("\", ModelID=\"").append(this.ModelID).append("\", ROMVersion=\"").append(this.ROMVersion).append("\", SenseVersion=\"").append(this.SenseVersion).append("\"}").toString();
    }

    @Override // java.lang.Object
    public boolean equals(Object other) {
        boolean z = true;
        if (other == null || !(other instanceof DeviceProfile)) {
            z = false;
        } else {
            DeviceProfile that = (DeviceProfile) other;
            // Each field matches when both values are equal strings or both are null. If this
            // field is null, the test falls through to the reference check, so null against null
            // passes and null against "30" fails. The first mismatch sets false and skips the
            // remaining fields.
            if ((this.AndroidAPILevel == null || !this.AndroidAPILevel.equals(that.AndroidAPILevel)) && this.AndroidAPILevel != that.AndroidAPILevel) {
                z = false;
            } else if ((this.AndroidVersion == null || !this.AndroidVersion.equals(that.AndroidVersion)) && this.AndroidVersion != that.AndroidVersion) {
                z = false;
            } else if ((this.CustomerID == null || !this.CustomerID.equals(that.CustomerID)) && this.CustomerID != that.CustomerID) {
                z = false;
            } else if ((this.ModelID == null || !this.ModelID.equals(that.ModelID)) && this.ModelID != that.ModelID) {
                z = false;
            } else if ((this.ROMVersion == null || !this.ROMVersion.equals(that.ROMVersion)) && this.ROMVersion != that.ROMVersion) {
                z = false;
            } else if ((this.SenseVersion == null || !this.SenseVersion.equals(that.SenseVersion)) && this.SenseVersion != that.SenseVersion) {
                z = false;
            }
        }
        return z;
    }
}
