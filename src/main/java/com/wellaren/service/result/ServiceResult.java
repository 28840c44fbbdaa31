package com.wellaren.service.result;

/**
 * What the forum answered: whether it did what was asked, its message, and its data.
 */
public class ServiceResult<T> {
    public boolean success;
    public String message;
    public T data;
}
