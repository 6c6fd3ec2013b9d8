/*
 * Presenter for the profile contract, whose listener interface declares no methods.
 */
package br.com.welvovan.app.profile;

public class ProfilePresenter implements ProfileContract.UserActionsListener {}
