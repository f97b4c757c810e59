package exceptions;

/**
 * Thrown when a command is started while another one is still running.
 */
public class CommandRunningException extends Exception {
    public CommandRunningException(String message) {
        super(message);
    }
}
