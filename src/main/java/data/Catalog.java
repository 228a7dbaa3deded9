/*
 * Data holder for a list of items, each with a name and a long time.
 */
package data;

import java.util.List;

public class Catalog {
   @app.annotations.Description("")
   public List<Item> items;


   /**
    * This is a non-static inner class, so each Item needs an enclosing Catalog instance.
    */
   public class Item {
      @app.annotations.Description("")
      public String name;
      @app.annotations.Description("")
      public long   time;
   }


}
