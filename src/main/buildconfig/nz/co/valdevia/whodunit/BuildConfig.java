package nz.co.valdevia.whodunit;

/** Generated from src/main/buildconfig by Maven resource filtering (values from pom.xml). */
public final class BuildConfig {
    public static final String VERSION_NAME = "${project.version}";
    private BuildConfig() {}
}
