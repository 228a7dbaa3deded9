package data;

import app.logging.AppLog;

public class Report {

   @serialization.Description("")
   public long          duration;
   @serialization.Description("")
   public int           count;
   @serialization.Description("")
   public Detail        detail;


   public class Detail {
      @serialization.Description("")
      public String         title;

      @serialization.Description("")
      public AppLog.Info info;

   }

}
