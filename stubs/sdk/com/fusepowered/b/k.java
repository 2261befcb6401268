package com.fusepowered.b;

/**
 * Stand-in for the Fuse Powered ad listener (not rebuilt).
 */
public class k
{
}
