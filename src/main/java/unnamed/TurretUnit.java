package unnamed;

/**
 * A destructible turret. It goes through damage states, breaks into spawned pieces, and may drop
 * loot when destroyed.
 */
public final class TurretUnit extends GameEntity {
    private static short[][] stateToAnim = new short[][]{{0}, {1}, {2},
            {3}, {4}, {5}, {6}};

    @Override
    public final void init() {
        vars = new short[14];
        // vars[3] keeps the starting health as the maximum for the damage ratio, while vars[2]
        // counts down.
        vars[2] = vars[3] = params[15];
        setState(params[7]);
    }

    @Override
    public final void setAngle(short value) {
        // Writes the same slot that init reads the starting health from.
        params[15] = value;
        refreshState();
    }

    @Override
    public final boolean takeDamage(GameEntity attacker, int bonus) {
        // States 6 and 8 ignore hits and return false.
        if (params[3] != 6 && params[3] != 8) {
            addHealth(-(attacker.getAttack() + bonus));
            if (vars[2] <= 0) {
                setState((short) 6);
                short group = params[16];
                short[][] members = SpawnTables.groups[group];

                // Stops both loops as soon as spawnEntity returns null, so any remaining pieces of
                // the group are not spawned.
                spawnLoop:
                for (int m = 0; m < members.length; ++m) {
                    short patternId = members[m][0];
                    short[][] pattern = SpawnTables.patterns[patternId];

                    for (byte p = 0; p < pattern.length; ++p) {
                        short[] piece = pattern[p];
                        short[] spawnData = new short[15];
                        spawnData[2] = params[2];
                        spawnData[0] = 13;
                        spawnData[5] = -1;
                        spawnData[6] = piece[1];
                        spawnData[7] = piece[2];
                        spawnData[8] = (short) (piece[9] + params[8]);
                        spawnData[9] = (short) (piece[10] + params[9]);
                        GameEntity spawned;
                        if ((spawned = GameCore.spawnEntity(spawnData, true)) == null) {
                            break spawnLoop;
                        }

                        spawned.init();
                        spawned.setFlag(16);
                        spawned.setFlag(8);
                        // Scales degrees to a 256-step circle: 90 becomes 64. Y is negated
                        // afterwards.
                        spawned.vars[21] = (short) MathUtil.projectX(piece[5], (piece[4] << 8) / 360);
                        spawned.vars[22] = (short) MathUtil.projectY(piece[5], (piece[4] << 8) / 360);
                        spawned.vars[22] = (short) (-spawned.vars[22]);
                        spawned.vars[23] = piece[7];
                        spawned.vars[24] = piece[8];
                        spawned.vars[25] = params[1];
                        spawned.vars[26] = patternId;
                        spawned.vars[27] = piece[6];
                        spawned.vars[28] = piece[11];
                    }
                }
            } else {
                // Health lost is bucketed into thirds, giving states 1, 3 or 5. With a maximum of
                // 90 and 40 left, (50*3/90)*2 = 2, so the state is 3.
                setState((short) (1 + (vars[3] - vars[2]) * 3 / vars[3] * 2));
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean update() {
        if (isFrozen()) {
            return false;
        } else {
            // States 1, 3 and 5 fall through to return false after prepareFire.
            switch (params[3]) {
                case 1:
                case 3:
                case 5:
                    prepareFire();
                case 2:
                case 4:
                default:
                    return false;
                case 6:
                    fire();
                    return false;
            }
        }
    }

    @Override
    public final void refreshState() {
        // params[3] indexes the 7-row table, so only states 0 to 6 have an animation.
        super.setAnimation(stateToAnim[params[3]][0]);
    }

    @Override
    public final boolean isTargetable() {
        return params[3] != 6
                && params[3] != 8
                && !hasFlag(8192);
    }

    @Override
    public final byte[][] getAnimFrames() {
        return null;
    }

    @Override
    public final void fire() {
        // Hits are applied only on the hit frames of an attack animation; the player gets bonus
        // 100 and enemies get bonus 200.
        if (isAttacking() && isHitFrame()) {
            short[] attackBox = getAttackBox();
            if (GameCore.player != null && !GameCore.player.hasFlag(8192)
                    && GameCore.player.isTargetable() && canHit(GameCore.player)
                    && MathUtil.overlaps(attackBox, GameCore.player.getHitBox())) {
                GameCore.player.facing = directionTo((int) GameCore.player.params[8], (int) params[8]);
                GameCore.player.setState((short) (stateBase() + 23));
                GameCore.player.takeDamage(this, 100);
            }

            for (int i = 0; i < GameCore.enemyCount; ++i) {
                GameEntity target;
                if ((target = GameCore.findEntity(GameCore.enemyIds[i])) != null
                        && !target.hasFlag(8192)
                        && target.isTargetable() && canHit(target)
                        && MathUtil.overlaps(attackBox, target.getHitBox())) {
                    if (target instanceof Enemy) {
                        target.facing = directionTo((int) target.params[8], (int) params[8]);
                        target.setState((short) (stateBase() + 13));
                        target.takeDamage(this, 200);
                    }

                    // Turrets in range take damage without being put into a hit state.
                    if (target instanceof TurretUnit) {
                        target.facing = directionTo((int) target.params[8], (int) params[8]);
                        target.takeDamage(this, 200);
                    }
                }
            }
        }

        if (isAnimationFinished()) {
            ++GameCore.player.killCount;

            if (vars[2] <= 0) {
                // Half of the first hero's vars[32] is added to every drop chance.
                int luckBonus = GameCore.heroes[0].vars[32] >> 1;
                GameEntity template;
                Projectile drop;
                // Gear drops are spawned 3 units below the turret. An index of -1 means no drop,
                // and vars[14] tags the drop as gear (2) or item (1).
                if (MathUtil.chance(params[18] + luckBonus)) {
                    template = GameCore.findEntity(Projectile.templateId);
                    if (template instanceof Projectile && (drop = (Projectile) GameCore.cloneEntity(template, false)) != null && params[17] != -1) {
                        drop.setPosition(params[8], (short) (params[9] + 3));
                        drop.params[7] = SkillTables.gearTable[params[17]][0];
                        drop.vars[14] = 2;
                        drop.vars[15] = params[17];
                        EntityList.spawned.addElement(drop);
                    }
                }

                if (MathUtil.chance(params[22] + luckBonus)) {
                    template = GameCore.findEntity(Projectile.templateId);
                    if (template instanceof Projectile && (drop = (Projectile) GameCore.cloneEntity(template, false)) != null && params[21] != -1) {
                        drop.setPosition(params[8], (short) (params[9] + 3));
                        drop.params[7] = SkillTables.gearTable[params[21]][0];
                        drop.vars[14] = 2;
                        drop.vars[15] = params[21];
                        EntityList.spawned.addElement(drop);
                    }
                }

                if (params[19] != -1 && MathUtil.chance(params[20] + luckBonus)) {
                    template = GameCore.findEntity(Projectile.templateId);
                    if (template instanceof Projectile && (drop = (Projectile) GameCore.cloneEntity(template, false)) != null) {
                        drop.setPosition(params[8], params[9]);
                        drop.params[7] = SkillTables.itemTable[params[19]][0];
                        drop.vars[14] = 1;
                        drop.vars[15] = params[19];
                        EntityList.spawned.addElement(drop);
                    }
                }

                // params[25] is the number of explosions to spawn, all at the turret's position.
                if (params[25] != 0 && MathUtil.chance(params[26] + luckBonus)) {
                    for (int i = 0; i < params[25]; ++i) {
                        GameEntity effectTemplate = GameCore.findEntity(Projectile.explosionTemplateId);
                        Explosion explosion;
                        if (effectTemplate instanceof Explosion && (explosion = (Explosion) GameCore.cloneEntity(effectTemplate, false)) != null) {
                            explosion.setPosition(params[8], params[9]);
                            EntityList.spawned.addElement(explosion);
                        }
                    }
                }
            }
        }

        // This runs after the loot block, because setting flag 8192 removes the turret from
        // targeting and hits.
        if (isAnimationFinished()) {
            clearFlag(16);
            clearFlag(8);
            setFlag(8192);
        }

    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void saveState() {
        // Keeps the group id in params[16], the slot takeDamage uses to choose which pieces to
        // spawn.
        params[16] = groupId;
    }

    @Override
    public final void prepareFire() {
        if (isAnimationFinished()) {
            if (vars[2] <= 0) {
                setState((short) 8);
            } else {
                // The same thirds bucketing as takeDamage, but it gives the idle states 0, 2 or 4.
                setState((short) (0 + (vars[3] - vars[2]) * 3 / vars[3] * 2));
            }
        }

    }


}
