package br.com.welvovan.app.profile.editprofile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.widget.RelativeLayout;

import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.network.service.NetworkService;

import java.util.HashMap;

import rx.Subscription;

/**
 * Contract between the edit-profile screen and its presenter. The view owns the fields and the
 * customer checks, and the presenter owns emptiness checks and the final edit request.
 */
public interface PersonalInformationContract {
    /**
     * Implemented by the fragment. Nothing here says in what order these are called, but the
     * fragment's code needs the variables initialized before listeners or content are set.
     */
    interface View {

        /**
         * Method in charge of processing the result of the customerCheck request to validate available information to edit the profile
         *
         * @param service to process the request
         * @param s Subscription in charge of managing the requests
         * @param activity activity which will perform the query
         * @param hashMap object that contains information about the requested validation
         * @param saveAfterCheck Boolean that indicates if the saveChanges method should be performed or not
         */
        void customerCheck(NetworkService service, Subscription s, Activity activity, HashMap<String, String> hashMap, boolean saveAfterCheck);

        /**
         * Method that collects the original values of the fields edited by the user
         *
         * @return bundle that contains the original values of the changed fields
         */
        Bundle getFieldsChangedParams();

        /**
         * Method in charge of initializing all variables in the layout
         *
         * @param view the main layout to start the variables
         */
        void initializeVariables(android.view.View view);

        /**
         * Method in charge of creating the function with listener for all fields in the layout
         */
        void setListener();

        /**
         * Method that applies the typefaces to the layout fields
         */
        void setTypefaces();

        /**
         * Method that loads the user data in the layout
         */
        void loadContent();

        /**
         * Method in charge of errors that occurred in some checked field when trying to save
         */
        void showError();
    }

    /**
     * Implemented by the presenter, which keeps no state. Every dependency it needs for a save is
     * passed in on each call.
     */
    interface UserActionsListener {
        /**
         * Boolean function in charge of validating whether any edit field is empty
         *
         * @param editText empty layout field
         * @return a boolean indicating if the field is empty
         */
        boolean isFieldEmpty(AppCompatEditText editText);

        /**
         * Method in charge of sending the request to edit the profile
         *
         * @param service to process the request
         * @param token user identifier
         * @param user object with the user's data
         * @param subscription manages requests
         * @param activity activity that will make the request
         * @param loadingView layout with loading animation
         * @param params contains the changed fields
         */
        void saveChanges(NetworkService service, String token, User user, Subscription subscription,
                         Activity activity, RelativeLayout loadingView, Bundle params);
    }
}
