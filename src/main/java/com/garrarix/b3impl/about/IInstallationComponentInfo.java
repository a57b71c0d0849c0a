package com.garrarix.b3impl.about;

/**
 * The build information of one installed component. Each getter returns null while the build has
 * not replaced its value.
 */
public interface IInstallationComponentInfo
{
    String getComponentName();

    String getVersion();

    String getPatchLevel();

    String getBuildNumber();

    String getBuildGuid();

    String getBuildDateString();

    String getSourceControlConfiguration();

    String getCopyrightMessage();
}
