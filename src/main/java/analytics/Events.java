/*
 * Holds event-name constants for the launcher flow, covering app start, frame start, socket
 * connection, login, game start and a step marker.
 */
package analytics;

public class Events {

   /**
    * Every non-empty name shares the user_launcher_ prefix, so new constants should follow it.
    */
   public static final String APP_START            = "user_launcher_app_start";
   public static final String FRAME_START          = "user_launcher_frame_start";
   public static final String FRAME_SOCKET_START   = "user_launcher_frame_socket_start";
   public static final String FRAME_SOCKET_CONNECTED = "user_launcher_frame_socket_connected";
   public static final String FRAME_LOGIN_START   = "user_launcher_frame_login_start";
   public static final String FRAME_LOGIN_SUCCEED  = "user_launcher_frame_login_succeed";
   public static final String APP_GAME_START       = "user_launcher_app_game_start";
   public static final String EMPTY                = "";
   public static final String STEP                 = "user_launcher_step";

}
