/*
 * Declares a single boolean accept() callback and nests seven empty final subclasses of an empty
 * abstract base, none with fields or methods.
 */
package inputcallback;

public interface CommitCallback {
    boolean accept();

    final class MarkerD extends MarkerBase {
    }

    final class MarkerF extends MarkerBase {
    }

    final class MarkerE extends MarkerBase {
    }

    final class MarkerH extends MarkerBase {
    }

    final class MarkerG extends MarkerBase {
    }

    final class MarkerC extends MarkerBase {
    }

    final class MarkerB extends MarkerBase {
    }

    abstract class MarkerBase {
    }
}
