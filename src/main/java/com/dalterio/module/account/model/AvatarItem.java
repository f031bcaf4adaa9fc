/*
 * One avatar choice, holding an image URL taken from the list reply.
 */
package com.dalterio.module.account.model;

/**
 * 可选头像
 */
public class AvatarItem {
    public String url;
}
