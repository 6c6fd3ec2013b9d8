/*
 * Serializable record of where and on which device a purchase was made: coordinates, deviceId,
 * appVersion and deviceSO.
 */
package br.com.welvovan.app.repository.models;

import java.io.Serializable;

public class ShoppingLog implements Serializable {
    public Double latitude;

    public Double longitude;

    public String deviceId;

    public String appVersion;

    public String deviceSO;
}
