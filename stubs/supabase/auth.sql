-- The Supabase stand-in's own auth schema (not Supabase's): accounts, opaque session tokens, and
-- auth.uid(), which gives the id of the user whose token came with the request.
create extension if not exists pgcrypto;
create schema if not exists auth;

create table if not exists auth.users (
    id uuid primary key default gen_random_uuid(),
    email text not null unique,
    password text not null
);

create table if not exists auth.sessions (
    access_token text primary key,
    refresh_token text not null unique,
    user_id uuid not null references auth.users (id) on delete cascade
);

create or replace function auth.uid() returns uuid language sql stable as $$
    select nullif(current_setting('request.jwt.claim.sub', true), '')::uuid
$$;
