package com.beldelin.platform.android;

/**
 * Stand-in for the maker's sign-in SDK server-list entry. The stand-in's server list is empty,
 * so no entry is ever made.
 */
public class BeldelinServerListEntity {
}
