-- ReelRewards' tables and functions in Supabase (PostgreSQL). Needs Supabase's auth schema
-- (auth.users and auth.uid()).

-- UserProfile: one row per auth user, made by the trigger below.
create table if not exists public.profiles (
    id uuid primary key references auth.users (id) on delete cascade,
    puntos integer not null default 0,
    streak integer not null default 0,
    ultimo_ingreso bigint
);

-- WatchProgress
create table if not exists public.watch_history (
    id bigserial primary key,
    user_id uuid not null references auth.users (id) on delete cascade,
    series_id text not null,
    episode_index integer not null,
    total_seconds_watched integer not null,
    created_at timestamptz not null default now()
);

-- RedemptionRequest
create table if not exists public.redemption_requests (
    id bigserial primary key,
    user_id uuid not null references auth.users (id) on delete cascade,
    reward_title text not null,
    cost integer not null,
    payment_details text not null,
    created_at timestamptz not null default now()
);

create or replace function public.handle_new_user() returns trigger
language plpgsql security definer as $$
begin
    insert into public.profiles (id) values (new.id);
    return new;
end;
$$;

drop trigger if exists on_auth_user_created on auth.users;
create trigger on_auth_user_created after insert on auth.users
    for each row execute function public.handle_new_user();

-- The rewarded ad: +300 points for the caller.
create or replace function public.sumar_puntos_anuncio() returns void
language sql security definer as $$
    update public.profiles set puntos = puntos + 300 where id = auth.uid();
$$;

-- 30 seconds of playback: +5 points for the caller.
create or replace function public.sumar_puntos_reproduccion() returns void
language sql security definer as $$
    update public.profiles set puntos = puntos + 5 where id = auth.uid();
$$;
