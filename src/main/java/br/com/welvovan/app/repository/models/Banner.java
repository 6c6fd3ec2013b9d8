/*
 * Plain data holder pairing a banner image with name, description, action, type and status
 * strings.
 */
package br.com.welvovan.app.repository.models;

public class Banner {
    public String id;

    public Image bannerImage;

    public String name;

    public String description;

    public String action;

    public String type;

    public String status;
}
