package com.fusepowered.fuseactivities;

/**
 * Stand-in for the Fuse Powered ad browser (not rebuilt).
 */
public class FuseApiAdBrowser
{
}
