package com.ellevan.saver.bean.instagram;

/** The context JSON of an embed page: the post under gql_data. */
public class EmbedContext {
    public EmbedBean gql_data;
}
