package br.com.welvovan.app.club;

import android.app.Activity;
import android.support.v7.widget.AppCompatImageButton;

import br.com.welvovan.app.repository.models.Club;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.network.service.NetworkService;

import java.util.List;

import rx.Subscription;

/**
 * Pairs the club screen's view methods with the actions its presenter handles.
 */
public interface ClubContract {

    interface View {

        void initializeVariables(android.view.View view);

        void setTypeFaces();

        void setListener();

        void setTabs(List<Event> events);

        void loadEvents();

        void loadDetails();

        void loadContent();

        void setLoadingView(boolean isLoading);

        void showEvents();

        void showAbout();

        boolean isFavorite();

        void showError();
    }

    interface UserActionsListener {

        String addItem(int size);

        String removeItem(int size);

        /**
         * The starFavorite button is passed in, presumably so the action can change how it looks,
         * and the club's name is logged with the change of the favorites list.
         */
        void makeFavoriteOrUnmakeFavorite(NetworkService service, Subscription subscription, Activity activity, List<String> favorites, boolean isFavorite, AppCompatImageButton starFavorite, String clubName);

        void goToLocation(Club club, Activity activity);
    }
}
