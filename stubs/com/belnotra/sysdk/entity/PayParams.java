// Stand-in for the platform game SDK (com.belnotra.sysdk), which cannot be had here: not the real SDK.
package com.belnotra.sysdk.entity;

/**
 * Purchase details that can be set but not read back; toString prints every field, with unset ones
 * as null.
 */
public class PayParams {
    private float origPrice;
    private String extension, productID, productNAME, roleID, roleNAME, serverID, serverNAME;

    public void setOrigPrice(float origPrice) { this.origPrice = origPrice; }

    public void setExtension(String extension) { this.extension = extension; }

    public void setProductID(String productID) { this.productID = productID; }

    public void setProductNAME(String productNAME) { this.productNAME = productNAME; }

    public void setRoleID(String roleID) { this.roleID = roleID; }

    public void setRoleNAME(String roleNAME) { this.roleNAME = roleNAME; }

    public void setServerID(String serverID) { this.serverID = serverID; }

    public void setServerNAME(String serverNAME) { this.serverNAME = serverNAME; }

    @Override
    public String toString() {
        return "PayParams{origPrice=" + origPrice + ", extension=" + extension + ", productID=" + productID
                + ", productNAME=" + productNAME + ", roleID=" + roleID + ", roleNAME=" + roleNAME
                + ", serverID=" + serverID + ", serverNAME=" + serverNAME + "}";
    }
}
