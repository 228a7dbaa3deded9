/*
 * Data holder for a report with a duration, a count and a Detail that has a title and an
 * AppLog.Info.
 */
package data;

import app.logging.AppLog;

public class Report {

   @app.annotations.Description("")
   public long          duration;
   @app.annotations.Description("")
   public int           count;
   @app.annotations.Description("")
   public Detail        detail;


   /**
    * This is a non-static inner class, so creating a Detail needs an existing Report instance.
    */
   public class Detail {
      @app.annotations.Description("")
      public String         title;

      @app.annotations.Description("")
      public AppLog.Info info;

   }

}
