package dorriria.api.log;

import java.io.PrintStream;

/**
 * Stand-in of the build tool's plug-in API, which is not available: a working logger that prints
 * to a stream, such as standard error.
 */
public class PrintLogger implements ILogger
{
  private final PrintStream out;
  private String heading;

  public PrintLogger(PrintStream out) {
    this.out = out;
  }

  public void log(String msg) {
    if (heading != null)
      out.println(heading);
    heading = null;
    out.println(msg);
  }

  public void setProvisionalHeading(String heading) {
    this.heading = heading;
  }

  public ILogger newSubLogger(final ISwitch on) {
    final ILogger parent = this;
    return new PrintLogger(out) {
      public void log(String msg) {
        if (on.isOn())
          parent.log(msg);
      }

      public void setProvisionalHeading(String heading) {
        parent.setProvisionalHeading(heading);
      }
    };
  }
}
