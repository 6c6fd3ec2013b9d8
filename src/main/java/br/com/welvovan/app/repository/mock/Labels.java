/*
 * Produces a mock list of favourite clubs for display; each club has only its image set here.
 */
package br.com.welvovan.app.repository.mock;

import br.com.welvovan.app.repository.models.Club;
import br.com.welvovan.app.repository.models.Image;

import java.util.ArrayList;
import java.util.List;

public class Labels {

    public static List<Club> getFavorites(){

        List<Club> list = new ArrayList<>();

        // Each of the four entries gets its own Club and Image even though all point at the same
        // file id, so changing one image later leaves the others untouched.
        Club pubFac = new Club();
        Image imageFac = new Image();
        imageFac.fileId = "https://images.example/clubs/club-logo.jpg";

        pubFac.image = imageFac;
        list.add(pubFac);

        pubFac = new Club();
        imageFac = new Image();
        imageFac.fileId = "https://images.example/clubs/club-logo.jpg";

        pubFac.image = imageFac;
        list.add(pubFac);

        pubFac = new Club();
        imageFac = new Image();
        imageFac.fileId = "https://images.example/clubs/club-logo.jpg";

        pubFac.image = imageFac;
        list.add(pubFac);

        pubFac = new Club();
        imageFac = new Image();
        imageFac.fileId = "https://images.example/clubs/club-logo.jpg";

        pubFac.image = imageFac;
        list.add(pubFac);

        return list;
    }
}
