/*
 * Builds in-memory event lists for screens showing events today, tomorrow and in the coming days,
 * wallet entries, highlights and related events, and also a list of ticket options. Each method
 * creates new Event, Image and Address objects on every call, so a caller can change what it gets
 * without affecting later calls. Start dates come from DateParser helpers at call time, so they
 * move with the clock instead of being fixed. No state is shared between the methods, and they can
 * be called in any order.
 */
package br.com.welvovan.app.repository.mock;

import br.com.welvovan.app.repository.models.Address;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.models.Image;
import br.com.welvovan.app.repository.models.Ticket;
import br.com.welvovan.app.utils.classes.DateParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated and is used
 * through its class name alone.
 */
public abstract class Events {

   /**
    * Returns two events that start at DateParser's today value; the first sets street, number and
    * city as separate Address fields, while the second puts street and number together in the
    * street field and does not assign city or number.
    */
   public static List<Event> getEventsToday() {
      List<Event> events = new ArrayList<>();

      // Each event is filled in field by field, with its image and address built first and then
      // attached, so every event refers to its own objects.
      Event event = new Event();

      // The start date is read from DateParser when the method runs, so calls on different days
      // give different dates.
      event.startDate = DateParser.getTodayTime();
      event.description = "Festa de Haloween comemorativa dos 20 anos de muito sucesso da House Bar";
      event.id = "1";

      Image imageEvent = new Image();
      // fileId is given a full web address here, not a bare identifier.
      imageEvent.fileId = "https://cdn.pixabay.com/photo/2015/10/27/06/34/halloween-1008381_960_720.jpg";

      event.backgroundImage = imageEvent;

      Address address = new Address();
      address.street = "av. das Palmeiras";
      address.city = "Porto Alegre";
      address.number = "100";

      event.address = address;
      event.name = "Haloween";

      events.add(event);

      // Reassigning event, imageEvent and address to new objects instead of editing the old ones
      // leaves the first event, already in the list, unchanged.
      event = new Event();

      event.startDate = DateParser.getTodayTime();
      event.description = "Festa do Scooby Doo pra galera pular e curtir a noite toda!";
      event.id = "2";

      imageEvent = new Image();
      imageEvent.fileId = "https://upload.wikimedia.org/wikipedia/en/thumb/5/53/Scooby-Doo.png/150px-Scooby-Doo.png";

      event.backgroundImage = imageEvent;

      address = new Address();
      address.street = "rua das Flores, 200";

      event.address = address;
      event.name = "Scooby Doo";

      events.add(event);

      return  events;
   }

   /**
    * Returns three events with ids 3 to 5 starting at DateParser's tomorrow value; the last two
    * share the same street text, but each has its own Address object.
    */
   public static List<Event> getEventsTomorrow() {
      List<Event> events = new ArrayList<>();

      Event event = new Event();

      // Each tomorrow event gets its start date from a separate DateParser call rather than from
      // one shared value.
      event.startDate = DateParser.getTomorrowTime();
      event.description = "Festa de Aniversario do Cabare!";
      event.id = "3";

      Image imageEvent = new Image();
      imageEvent.fileId = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcT9iE8av_OlSVxe8PeaLooLjnXfKUUN8jYFFd_jS_WlZxMK3tPE";

      event.backgroundImage = imageEvent;

      Address address = new Address();
      address.street = "av. Central 300";

      event.address = address;
      event.name = "Happy Day";

      events.add(event);

      event = new Event();

      event.startDate = DateParser.getTomorrowTime();
      event.description = "Pink Floyd a noite toda até 8 da manhã!";
      event.id = "4";

      imageEvent = new Image();
      imageEvent.fileId = "https://images.example/profiles/event-logo.gif";

      event.backgroundImage = imageEvent;

      address = new Address();
      address.street = "rua dos Ipes, 400";

      event.address = address;
      event.name = "Pink FLoyd";

      events.add(event);

      event = new Event();

      event.startDate = DateParser.getTomorrowTime();
      event.description = "Vai ter Beatles como em Liverpool";
      event.id = "5";

      imageEvent = new Image();
      imageEvent.fileId = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcTM9UNoQz_JDAN27KLKho_mv9YoEnfSTz0Df0_YydQMtULJqBej";

      event.backgroundImage = imageEvent;

      address = new Address();
      address.street = "rua dos Ipes, 400";

      event.address = address;
      event.name = "BEATLES";

      events.add(event);

      return  events;
   }

   /**
    * Returns four events for the coming days, with ids 6 to 9, all dated from DateParser's
    * next-days value and all using one image file id; two of them carry long descriptions with
    * embedded newline characters.
    */
   public static List<Event> getEventsNextDays() {
      List<Event> events = new ArrayList<>();

      Event event = new Event();

      event.startDate = DateParser.getNextDaysTime();
      // Adjacent string pieces are joined with no separator, so line breaks come only from the \n
      // escapes inside them, and any leading spaces in a piece stay in the result.
      event.description = "for a Halloween scare... >)\n\nCoolture presents >> COOLTURE HALLOWEEN\n\nNesse outubro tenebroso, especificamente no dia 27, a primeira festa temática da nossa casita chega" +
              "                        para TOCAR O TERROR.\n" +
              "Cheia de novidades, decorações temáticas, as makes mais ASSUSTADORAS e CRAZYS feitas na hora, zumbis e monstros apavorando a galera, enfim, um monte de novidades IRADAS para você e sua galera curtirem essa vibe arrepiante com a gente :)" +
              "Cheia de novidades, decorações temáticas, as makes mais ASSUSTADORAS e CRAZYS feitas na hora, zumbis e monstros apavorando a galera, enfim, um monte de novidades IRADAS para você e sua galera curtirem essa vibe arrepiante com a gente :)\n" +
              "\n" +
              "A festa NÃO É A FANTASIA, mas pedimos a todos que arrasem no PRETO (black, gótico, trevoso, etc). Como falamos ali em cima, vai ter make na hora sim! :)" +
              "\n(mas não te acanha, se quiser fazer tua make e vir fantasiado fica a vontade! ;) ).\n\n" +
              "E para embalar essa noite das trevas nossos residentes Bia Nunes, DJ Rafa e Duda irão e fazer todomundo ficar arrepiado, soltando aqueles hits que você respeita demais e fazendo teu coraçãozinho bater maisforte.\n\nE aí, deu pra pegar a visão?\n\nVai ser IRADO GALERA!\n\nTe esperamos na Coolture para mais uma festa KILLER!\n\nVem com a gente ;)\n\n♥\n\n>>> NO COMANDO DO FUSCA\nBia\nDJ Rafa\nDuda";
      event.id = "6";

      Image imageEvent = new Image();
      imageEvent.fileId = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcS0Fu9ha40p85L0k_KPDwDnjbElAOCXzM9SEPlLUq5E9Ndu0UbtuQ";

      event.backgroundImage = imageEvent;

      Address address = new Address();
      address.street = "av. Central 300";

      event.address = address;
      event.name = "BB Day";

      events.add(event);

      event = new Event();

      // Events 7 to 9 reuse the image file id of event 6, each through its own Image object.
      event.startDate = DateParser.getNextDaysTime();
      event.description = "Festa muito massa! Vem logo!";
      event.id = "7";

      imageEvent = new Image();
      imageEvent.fileId = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcS0Fu9ha40p85L0k_KPDwDnjbElAOCXzM9SEPlLUq5E9Ndu0UbtuQ";

      event.backgroundImage = imageEvent;

      address = new Address();
      address.street = "rua dos Ipes, 400";

      event.address = address;
      event.name = "Sven Signs";

      events.add(event);

      event = new Event();

      event.startDate = DateParser.getNextDaysTime();
      // Written as one piece per displayed line, each ending in \n, so the line layout can be read
      // in the source.
      event.description = "for a Halloween scare... >)\n" +
              "\n" +
              "nCoolture presents >> COOLTURE HALLOWEEN\n" +
              "nNesse outubro tenebroso, especificamente no dia 27, a primeira festa temática da nossa casita chega\n" +
              "para TOCAR O TERROR.\n" +
              "Cheia de novidades, decorações temáticas, as makes mais ASSUSTADORAS e CRAZYS feitas na hora, zumbis e \n" +
              "monstros apavorando a galera, enfim, um monte de novidades IRADAS para você e sua galera curtirem essa vibe \n" +
              "arrepiante com a gente :)\n" +
              "Cheia de novidades, decorações temáticas, as makes mais ASSUSTADORAS e CRAZYS feitas na hora, zumbis e \n" +
              "monstros apavorando a galera, enfim, um monte de novidades IRADAS para você e sua galera curtirem essa vibe \n" +
              "arrepiante com a gente :)\n" +
              "\n" +
            "A festa NÃO É A FANTASIA, mas pedimos a todos que arrasem no PRETO (black, gótico, trevoso, etc). Como \n" +
              "falamos ali em cima, vai ter make na hora sim! :)\n" +
              "\n" +
              "(mas não te acanha, se quiser fazer tua make e vir fantasiado fica a vontade! ;) ).\n" +
              "\n" +
              "E para embalar essa noite das trevas nossos residentes Bia Nunes, DJ Rafa e Duda irão e fazer todo\n" +
              "mundo ficar arrepiado, soltando aqueles hits que você respeita demais e fazendo teu coraçãozinho bater mais\n" +
              "forte.\n"+
              "\n" +

              "E aí, deu pra pegar a visão?\n" +
            "\n" +
              "Vai ser IRADO GALERA!\n" +
              "\n" +
              "Te esperamos na Coolture para mais uma festa KILLER!\n" +
              "\n" +
              "Vem com a gente ;)\n" +
            "\n" +
              "♥\n" +
              "\n" +
              ">>> NO COMANDO DO FUSCA\\n\" +\n" +
              "Bia\n" +
              "DJ Rafa\n" +
              "Duda";
      event.id = "8";

      imageEvent = new Image();
      imageEvent.fileId = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcS0Fu9ha40p85L0k_KPDwDnjbElAOCXzM9SEPlLUq5E9Ndu0UbtuQ";

      event.backgroundImage = imageEvent;

      address = new Address();
      address.street = "rua dos Ipes, 400";

      event.address = address;
      event.name = "Cornic";

      events.add(event);

      event = new Event();

      event.startDate = DateParser.getNextDaysTime();
      event.description = "Aproveita essa festa divertidaaa!";
      event.id = "9";

      imageEvent = new Image();
      imageEvent.fileId = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcS0Fu9ha40p85L0k_KPDwDnjbElAOCXzM9SEPlLUq5E9Ndu0UbtuQ";

      event.backgroundImage = imageEvent;

      address = new Address();
      address.street = "rua dos Ipes, 400";

      event.address = address;
      event.name = "Cornic";

      events.add(event);

      return  events;
   }

   /**
    * Returns three events for the wallet. Unlike the methods above, it writes into
    * event.backgroundImage and event.address directly instead of assigning new objects, so it
    * relies on a freshly constructed Event already holding its own Image and Address; if Event
    * left them null, these assignments would throw NullPointerException.
    */
   public static List<Event> getWalletEvents() {
      List<Event> events = new ArrayList<>();

      Event event = new Event();

      // All three wallet events start at the today value and share the same description, image and
      // street text.
      event.startDate = DateParser.getTodayTime();
      event.description = "Festa de Haloween comemorativa dos 20 anos de muito sucesso da House Bar";
      event.id = "1";

      event.backgroundImage.fileId = "https://cdn.pixabay.com/photo/2015/10/27/06/34/halloween-1008381_960_720.jpg";
      event.address.street ="av. das Palmeiras, 100, Porto Alegre";
      event.name = "Haloween";

      events.add(event);

      // The separate variables event2 and event3 hold new Event instances, so each list entry is a
      // distinct object even where the field values match.
      Event event2 = new Event();

      event2.startDate = DateParser.getTodayTime();
      event2.description = "Festa de Haloween comemorativa dos 20 anos de muito sucesso da House Bar";
      event2.id = "2";

      event2.backgroundImage.fileId = "https://cdn.pixabay.com/photo/2015/10/27/06/34/halloween-1008381_960_720.jpg";
      event2.address.street ="av. das Palmeiras, 100, Porto Alegre";
      event2.name = "Haloween";

      events.add(event2);

      Event event3 = new Event();

      event3.startDate = DateParser.getTodayTime();
      event3.description = "Festa de Haloween comemorativa dos 20 anos de muito sucesso da House Bar";
      event3.id = "2";

      event3.backgroundImage.fileId = "https://cdn.pixabay.com/photo/2015/10/27/06/34/halloween-1008381_960_720.jpg";
      event3.address.street ="av. das Palmeiras, 100, Porto Alegre";
      event3.name = "Haloween";

      events.add(event3);

      return  events;
   }

   /**
    * Returns two highlighted events, one dated from the next-days value and one from tomorrow's,
    * each with its own Image and Address but the same image file id.
    */
   public static List<Event> getHighlights() {
      List<Event> events = new ArrayList<>();

      Event event = new Event();

      event.startDate = DateParser.getNextDaysTime();
      event.description = "Festa de Haloween comemorativa dos 20 anos de muito sucesso da House Bar";
      event.id = "1";

      Image imageEvent = new Image();
      imageEvent.fileId = "https://cdn.pixabay.com/photo/2015/10/27/06/34/halloween-1008381_960_720.jpg";

      event.backgroundImage = imageEvent;

      Address address = new Address();
      address.street ="av. das Palmeiras, 100, Porto Alegre";

      event.address = address;
      event.name = "Haloween";

      events.add(event);

      event = new Event();

      event.startDate = DateParser.getTomorrowTime();
      event.description = "Festa do Scooby Doo pra galera pular e curtir a noite toda!";
      event.id = "2";

      imageEvent = new Image();
      imageEvent.fileId = "https://cdn.pixabay.com/photo/2015/10/27/06/34/halloween-1008381_960_720.jpg";

      event.backgroundImage = imageEvent;

      address = new Address();
      address.street = "rua das Flores";

      event.address = address;
      event.name = "Scooby Doo";

      events.add(event);

      return  events;
   }

   /**
    * Returns four related events that reuse text from the other lists but have their own start
    * dates: next days for ids 1 and 4, today for id 2 and tomorrow for id 3. Like getWalletEvents,
    * it fills in the Image and Address that a new Event already holds.
    */
   public static List<Event> getRelatedEvents() {
      List<Event> events = new ArrayList<>();

      Event event = new Event();

      event.startDate = DateParser.getNextDaysTime();
      event.description = "Festa de Haloween comemorativa dos 20 anos de muito sucesso da House Bar";
      event.id = "1";

      event.backgroundImage.fileId = "https://cdn.pixabay.com/photo/2015/10/27/06/34/halloween-1008381_960_720.jpg";
      event.address.street ="av. das Palmeiras, 100, Porto Alegre";
      event.name = "Haloween";

      events.add(event);

      Event event2 = new Event();

      event2.startDate = DateParser.getTodayTime();
      event2.description = "Festa do Scooby Doo pra galera pular e curtir a noite toda!";
      event2.id = "2";

      event2.backgroundImage.fileId = "https://upload.wikimedia.org/wikipedia/en/thumb/5/53/Scooby-Doo.png/150px-Scooby-Doo.png";
      event2.address.street = "rua das Flores";
      event2.name = "Scooby Doo";

      events.add(event2);

      Event event3 = new Event();

      event3.startDate = DateParser.getTomorrowTime();
      event3.description = "Festa de Aniversario do Cabare!";
      event3.id = "3";

      event3.backgroundImage.fileId = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcT9iE8av_OlSVxe8PeaLooLjnXfKUUN8jYFFd_jS_WlZxMK3tPE";
      event3.address.street = "av. Central 300";
      event3.name = "Happy Day";

      events.add(event3);

      Event event4 = new Event();

      event4.startDate = DateParser.getNextDaysTime();
      event4.description = "Pink Floyd a noite toda até 8 da manhã!";
      event4.id = "4";

      event4.backgroundImage.fileId = "https://images.example/profiles/event-logo.gif";
      event4.address.street = "rua dos Ipes, 400";
      event4.name = "Pink FLoyd";

      events.add(event4);

      return  events;
   }

   /**
    * Returns two ticket options numbered 0 and 1 by the first argument; the amount is passed as
    * ready-made display text with its currency prefix rather than as a number, so nothing here can
    * add up or compare prices.
    */
   public static List<Ticket> getTickets() {

      List<Ticket> ticketList = new ArrayList<>();

      ticketList.add(new Ticket(0,"Meia entrada Lote 1 Pista", "R$ 40.00", "0"));
      ticketList.add(new Ticket(1, "OPA Bier", "R$ 30.00", "0"));

      return ticketList;
   }
}
