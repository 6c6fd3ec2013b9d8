/*
 * One tutorial page, made of a button caption, a description and two hints. They are set in the
 * constructor and can be read or replaced through getters and setters. The class holds no logic,
 * and values are kept exactly as given, including null.
 */
package br.com.welvovan.app.repository.models;

public class TutorialStep {

    private String buttonTitle;

    private String description;

    private String firstHint;

    private String secoundHint;

    /**
     * Arguments are stored in the order given; the fourth fills secoundHint.
     */
    public TutorialStep(String buttonTitle, String description, String firstHint, String secoundHint) {
        this.buttonTitle = buttonTitle;
        this.description = description;
        this.firstHint = firstHint;
        this.secoundHint = secoundHint;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFirstHint() {
        return firstHint;
    }

    public void setFirstHint(String firstHint) {
        this.firstHint = firstHint;
    }

    public String getSecoundHint() {
        return secoundHint;
    }

    public void setSecoundHint(String secoundHint) {
        this.secoundHint = secoundHint;
    }

}
