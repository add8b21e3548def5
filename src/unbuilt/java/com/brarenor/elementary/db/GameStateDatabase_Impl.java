/*
 * Builds the concrete database for the single GameState table. Method b hands an anonymous
 * callback object to a g0 helper: its methods create the table and a room_master_table row, drop
 * the table, and compare the GameState table found on disk with the expected column layout. Method
 * a lists GameState as the only table, f maps the DAO type to a list from GameStateDao_Impl, and
 * gameStateDao builds one DAO on first request and returns that same instance afterwards.
 */
package com.brarenor.elementary.db;

import androidx.room.e0;
import androidx.room.g0;
import androidx.room.r;
import androidx.room.w;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class GameStateDatabase_Impl extends GameStateDatabase {
  /**
   * Volatile so that the unlocked read in gameStateDao sees a DAO fully built by another thread.
   */
  private volatile GameStateDao gameStateDao;

  @Override
  protected b.n.a.c_2 b(r config) {
    final g0 _openHelper = new g0(config, new g0.a(1) {
      @Override
      public void a(b.n.a.b_2 db) {
        // key is a non-null primary key and value a nullable integer; IF NOT EXISTS lets the
        // statement run again on an existing table without failing.
        db.l("CREATE TABLE IF NOT EXISTS `GameState` (`key` TEXT NOT NULL, `value` INTEGER, PRIMARY KEY(`key`))");
        db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42, overwriting an earlier hash instead of
        // adding a second row.
        db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '30da6dda6401292019962bc92482cfd1')");
      }

      @Override
      public void b(b.n.a.b_2 db) {
        db.l("DROP TABLE IF EXISTS `GameState`");
        // When g is null the loop is skipped, so only the drop happens.
        if (GameStateDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = GameStateDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((e0.b_2) GameStateDatabase_Impl.this.g.get(_i)).b(db);
          }
        }
      }

      @Override
      protected void c(b.n.a.b_2 db) {
        if (GameStateDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = GameStateDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((e0.b_2) GameStateDatabase_Impl.this.g.get(_i)).a(db);
          }
        }
      }

      @Override
      public void d(b.n.a.b_2 db) {
        GameStateDatabase_Impl.this.a_3 = db;
        GameStateDatabase_Impl.this.h(db);
        if (GameStateDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = GameStateDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((e0.b_2) GameStateDatabase_Impl.this.g.get(_i)).c(db);
          }
        }
      }

      @Override
      public void e(b.n.a.b_2 db) {
      }

      @Override
      public void f(b.n.a.b_2 db) {
        androidx.room.m0.b_2.a(db);
      }

      @Override
      protected g0.b_2 g(b.n.a.b_2 db) {
        final HashMap<String, androidx.room.m0.e.a> _columnsGameState = new HashMap<String, androidx.room.m0.e.a>(2);
        // The true and 1 given for key match its NOT NULL and PRIMARY KEY in the CREATE statement;
        // value gets false and 0.
        _columnsGameState.put("key", new androidx.room.m0.e.a("key", "TEXT", true, 1, null, 1));
        _columnsGameState.put("value", new androidx.room.m0.e.a("value", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.m0.e.b_2> _foreignKeysGameState = new HashSet<androidx.room.m0.e.b_2>(0);
        final HashSet<androidx.room.m0.e.d_2> _indicesGameState = new HashSet<androidx.room.m0.e.d_2>(0);
        final androidx.room.m0.e _infoGameState = new androidx.room.m0.e("GameState", _columnsGameState, _foreignKeysGameState, _indicesGameState);
        final androidx.room.m0.e _existingGameState = androidx.room.m0.e.a(db, "GameState");
        // Any difference from the expected layout returns false with a message that prints the
        // expected and the found descriptions one after the other.
        if (!_infoGameState.equals(_existingGameState)) {
          return new g0.b_2(false, "GameState(com.brarenor.elementary.db.GameState).\n"
                  + " Expected:\n" + _infoGameState + "\n"
                  + " Found:\n" + _existingGameState);
        }
        return new g0.b_2(true, null);
      }
    }, "30da6dda6401292019962bc92482cfd1", "eb82b12ce718abf8c4b548ab43520fea");
    // The builder takes config.b and config.c and the helper built above; the finished object goes
    // to config.a, and that call's result is returned.
    final b.n.a.c_2.b_2.a _sqliteConfigBuilder = b.n.a.c_2.b_2.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openHelper);
    final b.n.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    return config.a.a(_sqliteConfig);
  }

  @Override
  protected w a() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The two maps are empty, so GameState is the only table name passed.
    return new w(this, _shadowTablesMap, _viewTables, "GameState");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> f() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(GameStateDao.class, GameStateDao_Impl.a());
    return _typeConvertersMap;
  }

  @Override
  public GameStateDao gameStateDao() {
    // The first check takes no lock; the second, inside synchronized, stops two threads that both
    // saw null from each creating a DAO.
    if (gameStateDao != null) {
      return gameStateDao;
    } else {
      synchronized(this) {
        if(gameStateDao == null) {
          gameStateDao = new GameStateDao_Impl(this);
        }
        return gameStateDao;
      }
    }
  }
}
