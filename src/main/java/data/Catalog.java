package data;

import java.util.List;

public class Catalog {
   @serialization.Description("")
   public List<Item> items;


   public class Item {
      @serialization.Description("")
      public String name;
      @serialization.Description("")
      public long   time;
   }


}
